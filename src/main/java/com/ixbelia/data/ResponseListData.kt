/*
 * Gson target for the offers reply; the JSON key must be exactly OFFERS.
 */
package com.ixbelia.data

class ResponseListData {
    var OFFERS: ArrayList<OFFER>? = null

    class OFFER {
        var title: String? = null
        var description: String? = null
        var createdat: String? = null
    }
}
