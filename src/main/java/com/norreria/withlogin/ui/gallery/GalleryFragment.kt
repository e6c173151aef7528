package com.norreria.withlogin.ui.gallery

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import com.norreria.withlogin.databinding.FragmentGalleryBinding

/**
 * Fragment untuk menampilkan halaman Galeri.
 *
 * Komponen ini merupakan tampilan sederhana yang menghubungkan data dari [GalleryViewModel]
 * ke elemen tampilan XML. Fragment ini berfungsi sebagai penerima pembaruan data dan kontrol siklus hidup UI.
 *
 * @property _binding Binding internal untuk layout XML `fragment_gallery.xml` dan bersifat
 * nullable agar dapat diatur menjadi `null` saat `onDestroyView` dipanggil untuk menghindari kebocoran
 * memori (memory leak).
 * @property binding Properti non-null untuk akses cepat ke elemen View.
 */
class GalleryFragment : Fragment() {

    /**
     * Nullable because the view can be destroyed while the fragment lives on. It is cleared in
     * onDestroyView.
     */
    private var _binding: FragmentGalleryBinding? = null

    // This property is only valid between onCreateView and
    // onDestroyView.
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Scoped to this fragment, so the same ViewModel survives configuration changes.
        val galleryViewModel =
            ViewModelProvider(this).get(GalleryViewModel::class.java)

        // attachToRoot is false because the fragment manager adds the returned view itself.
        _binding = FragmentGalleryBinding.inflate(inflater, container, false)
        val root: View = binding.root

        val textView: TextView = binding.textGallery
        // Tied to viewLifecycleOwner so the observer is removed with the view and never writes to
        // a destroyed TextView.
        galleryViewModel.text.observe(viewLifecycleOwner) {
            textView.text = it
        }
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
