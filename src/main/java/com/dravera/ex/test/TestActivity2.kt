/*
 * Test screen that inflates activity_test and has a button that takes focus off an edit field by
 * moving it to the parent layout.
 */
package com.dravera.ex.test

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity

import com.dravera.ex.R

class TestActivity2 : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test)

        val llParent = findViewById<LinearLayout>(R.id.ll_parent)
        val edit1: EditText = findViewById(R.id.et_02)

        // The lookup is nullable, so a layout without bt_clean simply gets no click listener.
        val btClean = findViewById<View?>(R.id.bt_clean)
        btClean?.setOnClickListener {
            // Focus moves to the parent before the field's focus is cleared, so the field does not
            // keep focus.
            llParent.requestFocus()
            edit1.clearFocus()
        }

    }

}
