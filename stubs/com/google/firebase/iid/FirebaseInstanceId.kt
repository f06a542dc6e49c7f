// Stand-in for the Firebase instance ID: holds the token that the push service last handed this
// install, null before it has.
package com.google.firebase.iid

class FirebaseInstanceId {

    /**
     * Set only by the service stub; Firebase's getToken also begins generating a token when none
     * exists.
     */
    var token: String? = null

    companion object {
        private val instance = FirebaseInstanceId()

        fun getInstance() = instance
    }
}
