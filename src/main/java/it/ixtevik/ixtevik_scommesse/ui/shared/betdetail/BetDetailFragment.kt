/*
 * Shows the detail of one bet and lets the user export the ticket view as a PNG into the device's
 * image collection. onCreateView turns on the shared activity-scoped loading state, hides the
 * swipe container, wires the nav bar, list, footer and cashout handler, and then asks
 * BetDetailViewModel to load the bet. The bet observer fills the game adapter, the footer binding
 * and the system-rows adapter, then stops loading and reveals the container. The observer uses
 * betDetailSystemFooterAdapter, which initFooter assigns later in onCreateView; LiveData only
 * delivers values once the view lifecycle is started.
 */
package it.ixtevik.ixtevik_scommesse.ui.shared.betdetail

import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import it.ixtevik.ixtevik_scommesse.R
import it.ixtevik.ixtevik_scommesse.databinding.FragmentBetDetailBinding
import it.ixtevik.ixtevik_scommesse.ui.shared.loading.LoadingViewModel
import dagger.hilt.android.AndroidEntryPoint
import java.io.OutputStream

/**
 * Passing Fragment::class with the generated Hilt_ base class is the Hilt form used when the
 * Gradle plugin does not rewrite the superclass.
 */
@AndroidEntryPoint(Fragment::class)
class BetDetailFragment : Hilt_BetDetailFragment() {
    lateinit var binding: FragmentBetDetailBinding;
    /**
     * This view model is scoped to this fragment, so each detail screen holds its own bet state,
     * while loadingViewModel is shared across the activity.
     */
    val betDetailViewModel: BetDetailViewModel by viewModels();
    lateinit var betDetailAdapter: BetDetailAdapter;
    lateinit var betDetailSystemFooterAdapter: BetDetailSystemFooterAdapter;
    private val loadingViewModel: LoadingViewModel by activityViewModels();
    private lateinit var cashoutHandler: BetDetailCashoutHandler;

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Loading stays on until the bet observer receives a non-null bet, so the swipe container
        // is kept hidden until then.
        this.loadingViewModel.startLoading();
        this.binding = DataBindingUtil.inflate(inflater, R.layout.fragment_bet_detail, container, false);
        this.binding.myBetDetailSwiperefresh.visibility = View.GONE;
        val args : BetDetailFragmentArgs? = arguments?.let { BetDetailFragmentArgs.fromBundle(it) };

        initNavigationBar();
        initGameList(args);
        initFooter();
        handleRefreshing();

        // The handler is built after the binding and observers exist, because it is handed the
        // binding and the view lifecycle owner.
        this.cashoutHandler = BetDetailCashoutHandler(
            betDetailViewModel,
            viewLifecycleOwner,
            loadingViewModel,
            requireContext(),
            binding
        );
        this.cashoutHandler.initCashoutOptions();

        return this.binding.root;
    }

    private fun initNavigationBar() {
        this.binding.navBar.backButton.setOnClickListener {
            findNavController().navigateUp();
        }
        this.binding.navBar.manifLabel.text = getString(R.string.my_bets);
        this.binding.navBar.rightButton.visibility = View.VISIBLE;
        this.binding.navBar.rightButton.setOnClickListener {
            exportTicket(requireContext());
        }
    }


    /**
     * If the permission is already granted, the ticket container is rendered and saved at once;
     * otherwise the request launcher runs and its callback calls this method again when the
     * permission is granted.
     */
    private fun exportTicket(context: Context) {
        if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            if(saveToGallery(binding.fragmentBetDetailContainer)) {
                Toast.makeText(context, R.string.ticket_export_success, Toast.LENGTH_LONG).show()
            }
            else {
                Toast.makeText(context, R.string.ticket_export_failed, Toast.LENGTH_LONG).show()
            }
        } else {
            requestPermissionLauncher.launch(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
    }

    /**
     * Registration happens in a property initializer, during fragment construction, because
     * registerForActivityResult must be called before the fragment is created.
     */
    val requestPermissionLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission()
        ) { isGranted ->
            if (isGranted) {
                exportTicket(requireContext())
            }
            else {
                Toast.makeText(
                    requireContext(),
                    R.string.ticket_export_denied,
                    Toast.LENGTH_LONG
                ).show()
            }
        }

    private fun initGameList(args : BetDetailFragmentArgs?) {
        this.betDetailAdapter = BetDetailAdapter();

        this.binding.betDetailRecyclerview.setHasFixedSize(true);
        this.binding.betDetailRecyclerview.adapter = this.betDetailAdapter;

        this.betDetailViewModel.bet.observe(viewLifecycleOwner, Observer {
            if (it == null) return@Observer;
            // The cashout section is shown only when status is "In Corso" and type is "Multipla".
            // A "Multipla" bet with any other status hides it.
            when (it.status) {
                "In Corso" -> {
                    if(it.type == "Multipla") {
                        binding.elementCashoutDetail.visibility = View.VISIBLE;
                    }
                    else {
                        binding.elementCashoutDetail.visibility = View.GONE;
                    }
                }
                else -> {
                    binding.elementCashoutDetail.visibility = View.GONE;
                }
            }

            // The max-win note appears only above 50000. For example, 60000 shows it, while 50000
            // or a null value hides it.
            it.potentialMaxWin?.let {
                if (it > 50000) {
                    binding.footerBetDetail.systemBetMaxWin.visibility = View.VISIBLE;
                }
                else {
                    binding.footerBetDetail.systemBetMaxWin.visibility = View.GONE;
                }
            } ?: run {
                binding.footerBetDetail.systemBetMaxWin.visibility = View.GONE;
            }

            this.betDetailAdapter.setAccountBet(it);
            this.binding.footerBetDetail.setAccountBet(it);
            // Null systemRows become an empty list, so the footer drops any rows left from an
            // earlier emission.
            this.betDetailSystemFooterAdapter.setRows(it.systemRows ?: listOf());

            // Every non-null emission calls stopLoading and reveals the container, including later
            // reloads.
            this.loadingViewModel.stopLoading();
            this.binding.myBetDetailSwiperefresh.visibility = View.VISIBLE;
        })

        // Both loads can run. The id/ticket load runs when the ticket text is non-empty or betId
        // is positive, and the URL load runs when a URL is present. For example, betId 0 with an
        // empty ticket and a URL triggers only the URL load.
        if(args!!.aamsTicket!!.isNotEmpty() || args.betId > 0) {
            this.betDetailViewModel.loadData(args.betId, args.aamsTicket!!);
        }
        if (!args.url.isNullOrEmpty()) {
            this.betDetailViewModel.loadData(args.url)
        }
    }

    private fun initFooter() {
        this.betDetailSystemFooterAdapter = BetDetailSystemFooterAdapter();

        this.binding.footerBetDetail.systemDetailRecyclerview.setHasFixedSize(true);
        this.binding.footerBetDetail.systemDetailRecyclerview.adapter = this.betDetailSystemFooterAdapter;
    }

    // Pull-to-refresh only dismisses the indicator; no reload is triggered.
    private fun handleRefreshing() {
        this.binding.myBetDetailSwiperefresh.setOnRefreshListener {
            this.binding.myBetDetailSwiperefresh.isRefreshing = false;
        }
    }
    private fun saveToGallery(drawView: View) : Boolean {
        // The file name is the ticket text shown in the container plus ".png". The cast needs that
        // TextView's text to be a plain String.
        val fileName = (drawView.findViewById<TextView>(R.id.aams_ticket).text as String)+".png";
        return saveImage(getBitmapFromView(drawView), fileName)
    }

    private fun getBitmapFromView(view: View): Bitmap {
        // The bitmap takes the view's current laid-out size. The background, or white when there
        // is none, is drawn first so that transparent areas are not saved as transparent pixels.
        val returnedBitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(returnedBitmap)
        val bgDrawable = view.background
        if (bgDrawable != null)
            bgDrawable.draw(canvas)
        else
            canvas.drawColor(Color.WHITE)
        // This paints the view and its children on top of the background already on the canvas.
        view.draw(canvas)
        return returnedBitmap
    }

    private fun saveImage(bitmap: Bitmap, name: String) : Boolean {
        val imageOutStream: OutputStream?
        val cr = context?.contentResolver;
        val contentValues = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, name)
            // DATE_MODIFIED is stored in seconds, hence the division of the millisecond clock by
            // 1000.
            put(MediaStore.MediaColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000)
            put(MediaStore.MediaColumns.MIME_TYPE, "image/png")

            // RELATIVE_PATH exists only from Android Q, so earlier versions keep the collection's
            // default location.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/Tickets")
            }
        }

        val uri = cr?.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
        imageOutStream = cr?.openOutputStream(uri!!)
        // PNG is lossless, so the quality value has no effect. The method's result reflects only
        // whether compress reported success.
        val saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, imageOutStream)
        imageOutStream?.flush()
        imageOutStream?.close()

        return saved;
    }
}
