/*
 * Gson fills message from the JSON reply to a device-token upload.
 */
package com.ixbelia.data

class AddTokenResponse {
    var message: String? = null
}
