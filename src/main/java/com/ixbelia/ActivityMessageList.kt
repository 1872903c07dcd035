/*
 * Shows a one-column list of offers fetched from the server, with a spinner while loading and a
 * "no data" text when nothing comes back. onCreate builds the adapter over listMessage and then
 * starts apiGetMessage. The callback refills that same list in place and calls initViews again, so
 * the RecyclerView redraws with the new rows. Server error bodies and network failures are shown
 * to the user as toasts.
 */
package com.ixbelia

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.ixbelia.api.ApiHelper
import com.ixbelia.data.ResponseListData
import com.ixbelia.security.ApiFailureTypes

import kotlinx.android.synthetic.main.activity_message_list.*

import retrofit2.Call
import retrofit2.Response

class ActivityMessageList : AppCompatActivity() {

    /**
     * The adapter is handed this ArrayList, so clearing and refilling it here changes what the
     * adapter shows.
     */
    var listMessage: ArrayList<ResponseListData.OFFER> = ArrayList()
    lateinit var adapterMessageList: AdapterMessageList

    companion object {
        /**
         * Opens this screen from any Context.
         */
        fun start(context: Context) {
            val intent = Intent(context, ActivityMessageList::class.java)
            context.startActivity(intent)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message_list)
        initViews()
        apiGetMessage()

        img_back.setOnClickListener {
            finish()

        }
    }


    fun initViews() {
        // A new adapter is made over listMessage on each call, so calling this after the list
        // changes redraws every row.
        adapterMessageList = AdapterMessageList(this, listMessage)
        // A staggered grid with a single span lays the rows out as one vertical column.
        rv_list.layoutManager = StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL)
        rv_list.adapter = adapterMessageList
    }

    fun apiGetMessage() {

        // The spinner stays visible until one of the two callbacks below hides it.
        spinner.visibility = View.VISIBLE
        ApiHelper.createService().apiGetMessageList().enqueue(object : retrofit2.Callback<ResponseListData>
        {
            override fun onResponse(call: Call<ResponseListData>, response: Response<ResponseListData>)
            {
                spinner.visibility = View.GONE
                // body() is null for non-2xx responses, so in that case the list is left untouched
                // and only the error branch below acts.
                val data = response.body()

                if (data != null)
                {
                    // For example, 3 offers hides the empty text, copies all 3 into the list and
                    // rebuilds; 0 offers shows the empty text and clears the list.
                    if (data.OFFERS!!.size >= 1) {

                        tv_no_data_found.visibility = View.GONE
                        listMessage.clear()
                        listMessage.addAll(data.OFFERS!!)
                        initViews()
                    } else {
                        tv_no_data_found.visibility = View.VISIBLE
                        listMessage.clear()
                        initViews()
                    }
                }


                // A 422 error body is parsed by handleAuthenticationError and any other error body
                // by handleApiError. A successful response has no errorBody, so no toast is shown.
                if (response.code() == 422) {
                    if (response.errorBody() != null) {
                        val errorResponse =
                                ApiHelper.handleAuthenticationError(response.errorBody()!!)
                        showToast(errorResponse)
                    }
                } else {
                    if (response.errorBody() != null) {
                        val errorResponse = ApiHelper.handleApiError(response.errorBody()!!)
                        showToast(errorResponse)
                    }


                }

            }

            // On a network or conversion failure the spinner is hidden, a message is toasted and
            // the screen shows the empty state with a cleared list.
            override fun onFailure(call: Call<ResponseListData>, t: Throwable) {
                Log.d("Error", t.message)
                spinner.visibility = View.GONE
                showToast(ApiFailureTypes().getFailureMessage(t))
                tv_no_data_found.visibility = View.VISIBLE
                listMessage.clear()
                initViews()
            }
        })

    }


    fun showToast(msg: String) {
        Toast.makeText(this@ActivityMessageList, msg, Toast.LENGTH_LONG).show()
    }
}
