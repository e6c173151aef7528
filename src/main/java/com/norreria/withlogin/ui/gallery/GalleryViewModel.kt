/*
 * Holds a fixed string in a private MutableLiveData, exposed read-only as text for observers such
 * as GalleryFragment.
 */
package com.norreria.withlogin.ui.gallery

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class GalleryViewModel : ViewModel() {

    private val _text = MutableLiveData<String>().apply {
        value = "This is gallery Fragment"
    }
    val text: LiveData<String> = _text
}
