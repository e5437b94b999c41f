package com.dradelix.app.vpim

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.dradelix.app.R
import com.dradelix.app.global.BaseActivity
import com.dradelix.app.global.ViewModelFactory
import com.dradelix.app.global.ui.ToastUtils
import com.dradelix.app.global.view.ViewUtils
import com.dradelix.app.settings.data.AchievementDao
import com.dradelix.util.mnemonic.MnemonicCodec
import dagger.android.support.AndroidSupportInjection
import javax.inject.Inject

/**
 * Applies for a whisper id: the host screen only shows ApplyVpimIdDialog, which proposes ids
 * (CaCertViewModel), signs the chosen one, checks the issued certificate and stores it in the
 * vault. The screen closes with the dialog.
 */
class ApplyVpimIdActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            ApplyVpimIdDialog().show(supportFragmentManager, ApplyVpimIdDialog.TAG)
        }
    }

    class ApplyVpimIdDialog : DialogFragment() {
        @Inject
        lateinit var viewModelFactory: ViewModelFactory
        @Inject
        lateinit var achievementsDao: AchievementDao

        private val viewModel: CaCertViewModel by lazy {
            ViewModelProviders.of(this, viewModelFactory)[CaCertViewModel::class.java]
        }

        override fun onAttach(context: Context) {
            AndroidSupportInjection.inject(this)
            super.onAttach(context)
        }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            return inflater.inflate(R.layout.dialog_apply_vpim_id, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            view.findViewById<View>(R.id.diceButton).setOnClickListener { viewModel.fetchIdProposal() }
            view.findViewById<View>(R.id.applyButton).setOnClickListener {
                if (viewModel.state.value?.isNetworkBlocking != true) {
                    viewModel.signCertificate()
                }
            }
            viewModel.state.observe(viewLifecycleOwner, Observer { state ->
                state ?: return@Observer
                view.findViewById<TextView>(R.id.vpimIdText).text = MnemonicCodec.wordsFromIndices(state.selectedId)
                view.findViewById<View>(R.id.applyButton).isEnabled = state.selectedId.isNotBlank()
                if (state.isNetworkBlocking) {
                    ViewUtils.show(view.findViewById(R.id.progressBar))
                } else {
                    ViewUtils.hide(view.findViewById(R.id.progressBar))
                }
            })
            viewModel.events.observe(viewLifecycleOwner, Observer { event ->
                when (event) {
                    CaCertViewModel.UiEvent.VaultSaved -> dismiss()
                    CaCertViewModel.UiEvent.CertificateIssued -> showToast(R.string.cn_already_been_used)
                    CaCertViewModel.UiEvent.CertificateRejected -> showToast(R.string.cn_not_match_cert_error)
                    CaCertViewModel.UiEvent.KeyMismatch -> showToast(R.string.save_vpim_id_failed)
                    CaCertViewModel.UiEvent.MissingCertificate -> showToast(R.string.apply_vpim_id_no_id_error)
                    CaCertViewModel.UiEvent.NetworkFailure -> showToast(R.string.request_failed_please_check_network)
                    CaCertViewModel.UiEvent.ServerFailure -> showToast(R.string.unknown_api_error)
                    else -> Unit
                }
            })
            if (viewModel.state.value?.selectedId.isNullOrBlank()) {
                viewModel.fetchIdProposal()
            }
        }

        private fun showToast(resId: Int) = ToastUtils.showToast(requireContext(), resId)

        override fun onDismiss(dialog: DialogInterface) {
            super.onDismiss(dialog)
            activity?.finish()
        }

        companion object {
            const val TAG = "ApplyVpimIdDialog"
        }
    }
}
