/*
 * Sets activity_main as the screen whenever this activity starts; Phone.launch reads the text of
 * that layout's first view.
 */
package jallario.com.kagwirawo.activities

import android.app.Activity
import android.os.Bundle

import jallario.com.kagwirawo.R

/**
 * The launcher activity, which a notification's tap opens too.
 */
class MainActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
    }
}
