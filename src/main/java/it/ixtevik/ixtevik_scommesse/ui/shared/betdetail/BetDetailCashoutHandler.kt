/*
 * Runs the cashout panel of the bet detail screen. initCashoutOptions attaches listeners, an input
 * filter and an editor action to views inside binding.elementCashoutDetail. These handlers share
 * local variables captured by their closures (staked amount, offer, potential win) and a LiveData
 * that holds the stake the user wants to cash out. Opening the title row loads the offer, and only
 * after that do the amounts hold real values. The cashout button checks the stake with
 * validaGiocatoCashout, works out the proportional payout and the remaining stake, then sends
 * cashoutRequest.
 */
package it.ixtevik.ixtevik_scommesse.ui.shared.betdetail

import android.content.Context
import android.graphics.Color
import android.text.InputFilter
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TableRow
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import it.ixtevik.ixtevik_scommesse.R
import it.ixtevik.ixtevik_scommesse.databinding.FragmentBetDetailBinding
import it.ixtevik.ixtevik_scommesse.ui.betslip.CartProcessingDialog
import it.ixtevik.ixtevik_scommesse.ui.shared.loading.LoadingViewModel
import it.ixtevik.ixtevik_scommesse.util.FormatterService.formatCurrency
import it.ixtevik.ixtevik_scommesse.util.FormatterService.formatCurrency2
import it.ixtevik.ixtevik_scommesse.util.FormatterService.formatCurrencyWithSymbol2
import it.ixtevik.ixtevik_scommesse.util.FormatterService.formatDate
import it.ixtevik.ixtevik_scommesse.util.FormatterService.parse2

import java.text.ParseException

class BetDetailCashoutHandler(

    var betDetailViewModel: BetDetailViewModel,
    var viewLifecycleOwner: LifecycleOwner,
    var loadingViewModel: LoadingViewModel,
    var context : Context,
    var binding : FragmentBetDetailBinding
) {
    /**
     * Read once, when the handler is built, and used by the cashout button's remaining-stake
     * check; validaGiocatoCashout reads the configuration again on every call.
     */
    val configurazioneMultipla = betDetailViewModel.configurationManager.betslip?.multiple

    /**
     * Must run after the view lifecycle owner exists, because the observer below is bound to it;
     * calling it again would add a second set of listeners and observer.
     */
    fun initCashoutOptions(){

        val layout = binding.elementCashoutDetail
        var vincitaCashoutStringa :String? = null
        // These locals are captured by every listener below and stay 0.0 until an offer has
        // loaded, so payout divisions by importoGiocato are only meaningful after that.
        var importoGiocato = 0.0
        var offertaCashout = 0.0
        var vincitaPotenziale= 0.0
        var scommessoNuovo = 0.0
        var potenzialeNuovo = 0.0
        // Holds the stake chosen for cashout; null marks missing or invalid input, which the
        // observer turns into a disabled button.
        var giocatoCashoutData = MutableLiveData<Double?>()
        // LiveData dispatches every assignment, even an equal value, so each set re-runs
        // validation. Example: staked 10, offer 15, chosen 4 gives a payout of 4 * 15 / 10 = 6 on
        // the button.
        giocatoCashoutData.observe(viewLifecycleOwner, Observer {
            try{
                validaGiocatoCashout(it,importoGiocato)
                layout.findViewById<Button>(R.id.cashout_button).run {
                    isEnabled = true
                }
                // The non-null assertion holds because validaGiocatoCashout has already thrown for
                // null.
                layout.findViewById<EditText>(R.id.cashout_import).setText(formatCurrency2(it!!),TextView.BufferType.EDITABLE)
                vincitaCashoutStringa = formatCurrencyWithSymbol2(it * offertaCashout / importoGiocato)
                layout.findViewById<Button>(R.id.cashout_button).run {
                    setBackgroundColor(Color.TRANSPARENT)
                    text = "Incassa ${vincitaCashoutStringa.toString()}"
                }
            }
            catch (ex:Exception){
                Toast.makeText(context, ex.message, Toast.LENGTH_SHORT).show()
                layout.findViewById<Button>(R.id.cashout_button).run {
                    isEnabled = false
                    setBackgroundColor(Color.GRAY)
                    text = "Importo cashout non valido"
                }
            }
        })

        // Tapping the title row toggles the panel, with cashout_infos visibility as the open or
        // closed flag; only opening hits the network.
        layout.findViewById<TableRow>(R.id.cashout_title).setOnClickListener()
        {
            if(layout.findViewById<TextView>(R.id.cashout_infos).visibility == View.GONE){
                loadingViewModel.startLoading()
                betDetailViewModel.getCashoutOffer{ error, ticketCashout ->
                    loadingViewModel.stopLoading()
                    // 1024 is the only code handled as success here; any other code hides the
                    // whole cashout panel.
                    if(error == 1024){
                        importoGiocato = ticketCashout?.importoGiocato!!
                        // While the owner is active, setting the value runs the observer at once,
                        // before offertaCashout below is assigned. The lines below then overwrite the
                        // button text with the full offer.
                        giocatoCashoutData.value = importoGiocato
                        // vincitaPotenziale is set only here, so the refresh button never updates
                        // it and the new-ticket potential uses the value from opening.
                        offertaCashout = ticketCashout.offertaCashout!!
                        vincitaPotenziale = ticketCashout.vincitaPotenziale!!
                        vincitaCashoutStringa = formatCurrencyWithSymbol2(offertaCashout)
                        layout.findViewById<Button>(R.id.cashout_button).run {
                            text = "Incassa ${vincitaCashoutStringa.toString()}"
                        }
                        layout.findViewById<TextView>(R.id.cashout_message).visibility = View.GONE
                        layout.findViewById<ImageView>(R.id.arrow_closed).visibility = View.GONE
                        layout.findViewById<ImageView>(R.id.arrow_opened).visibility = View.VISIBLE
                        layout.findViewById<TextView>(R.id.cashout_infos).visibility = View.VISIBLE
                        layout.findViewById<TableRow>(R.id.cashout_options).visibility = View.VISIBLE
                        layout.findViewById<TableRow>(R.id.cashout_offer).visibility = View.VISIBLE
                    }
                    else{
                        layout.visibility = View.GONE
                    }

                }
            }
            else{
                // Collapsing also hides cashout_stakes, which opening never shows.
                layout.findViewById<TextView>(R.id.cashout_message).visibility = View.GONE
                layout.findViewById<ImageView>(R.id.arrow_closed).visibility = View.VISIBLE
                layout.findViewById<ImageView>(R.id.arrow_opened).visibility = View.GONE
                layout.findViewById<TextView>(R.id.cashout_infos).visibility = View.GONE
                layout.findViewById<TableRow>(R.id.cashout_options).visibility = View.GONE
                layout.findViewById<TableRow>(R.id.cashout_stakes).visibility = View.GONE
                layout.findViewById<TableRow>(R.id.cashout_offer).visibility = View.GONE

            }
        }
        // Re-fetches the offer and recomputes the payout from the amount currently typed, without
        // going through the observer or its validation.
        layout.findViewById<RelativeLayout>(R.id.refresh_cashout_button).setOnClickListener() {
            try{
                layout.findViewById<TextView>(R.id.cashout_on_error_text).visibility = View.GONE
                loadingViewModel.startLoading()
                betDetailViewModel.getCashoutOffer { error, ticketCashout ->
                    loadingViewModel.stopLoading()
                    if (error == 1024) {
                        // Example: typed 4, refreshed offer 12, staked 10 gives 4 * 12 / 10 = 4.8.
                        var currentImport = parse2(layout.findViewById<EditText>(R.id.cashout_import).text.toString())
                        importoGiocato = ticketCashout?.importoGiocato!!
                        offertaCashout = ticketCashout.offertaCashout!!
                        var vincitaCashout = currentImport * offertaCashout / importoGiocato
                        vincitaCashoutStringa = formatCurrencyWithSymbol2(vincitaCashout)
                        layout.findViewById<Button>(R.id.cashout_button).run {
                            text = "Incassa ${vincitaCashoutStringa.toString()}"
                        }
                    }
                }
            }
            catch (ex: Exception){
                //poco male
            }
        }

        // Sets the full staked amount, which is a total cashout.
        layout.findViewById<Button>(R.id.increase_button).setOnClickListener(){
            giocatoCashoutData.value = importoGiocato
        }

        // Sets the configured minimum stake, the smallest partial cashout.
        layout.findViewById<Button>(R.id.decrease_button).setOnClickListener(){
            giocatoCashoutData.value = this.betDetailViewModel.configurationManager.betslip?.multiple?.minStake!!
        }

        // Only insertions containing '.' or ',' are checked: the resulting text is parsed, and a
        // parse failure rejects the insertion by returning an empty replacement. Plain digits
        // always pass through unchanged.
        layout.findViewById<EditText>(R.id.cashout_import).filters = arrayOf<InputFilter>(InputFilter { source, start, end, dest, dstart, dend ->
            try {
                if(source!= null && (source.contains('.') || source.contains(',')))
                    parse2(dest.subSequence(0, dstart).toString() + source + dest.subSequence(dend, dest.length))
            }
            catch (ex: Exception) {
                return@InputFilter ("")
            }
            return@InputFilter source

        })


        // On Done, the text is parsed and reformatted, and the LiveData is set only when the value
        // changed, so an unchanged amount does not re-run the observer. Empty or unparsable text
        // sets null instead.
        layout.findViewById<EditText>(R.id.cashout_import).setOnEditorActionListener(TextView.OnEditorActionListener { _, action, _ ->
            if (action == EditorInfo.IME_ACTION_DONE) {
                try{
                    var str = layout.findViewById<EditText>(R.id.cashout_import).text.toString()
                    if(str.length == 0)
                        throw Exception()
                    var newCashout = parse2(str)
                    layout.findViewById<EditText>(R.id.cashout_import).setText(formatCurrency2(newCashout))
                    if(giocatoCashoutData.value != newCashout)
                        giocatoCashoutData.value = newCashout
                }
                catch (exc: Exception){
                    Toast.makeText(context, "L'importo cashout inserito non è valido", Toast.LENGTH_SHORT).show()
                    giocatoCashoutData.value = null
                }

            }
            // Returning false means the event is not consumed, so the default handling for the
            // action still runs.
            return@OnEditorActionListener false
        })

        layout.findViewById<Button>(R.id.cashout_button).setOnClickListener(){
            try{
                var str = layout.findViewById<EditText>(R.id.cashout_import).text.toString()
                var newCashout = parse2(str)
                // When the field differs from the last observed value, the new value goes through
                // the observer first and the click is aborted with a message. The user then
                // confirms the recalculated payout with a second tap.
                if(newCashout != giocatoCashoutData.value){
                    giocatoCashoutData.value = newCashout
                    throw Exception("L'importo del cashout è stato aggiornato")
                }
                validaGiocatoCashout(giocatoCashoutData.value,importoGiocato)
                val giocatoCashoutValue = giocatoCashoutData.value!!
                val giocatoCashoutString = formatCurrency(giocatoCashoutValue)
                // Example: staked 10, offer 15, cashout 4 gives a payout of 6 and a remaining
                // stake of 6, so it is a partial cashout.
                val vincitaCashoutVal = (offertaCashout * giocatoCashoutValue / importoGiocato)
                vincitaCashoutStringa = formatCurrency(vincitaCashoutVal)
                scommessoNuovo = importoGiocato - giocatoCashoutValue
                val scommessoNuovoString  = formatCurrency(scommessoNuovo)
                val isCashoutParziale =	giocatoCashoutValue != importoGiocato
                // A partial cashout must leave at least the minimum stake for the new ticket.
                // Example: min 2, staked 10, cashout 9 leaves 1, which is rejected.
                if(isCashoutParziale && scommessoNuovo < configurazioneMultipla?.minStake!!){
                    throw Exception("L'importo cashout parziale inserito non permette l'emissione di un nuovo ticket (valore min. ${formatCurrencyWithSymbol2(configurazioneMultipla.minStake)})")
                }
                // The potential win scales with the remaining stake. Example: potential 30, staked
                // 10, remaining 6 gives 30 / 10 * 6 = 18. A total cashout leaves no ticket, so it
                // is 0.0.
                potenzialeNuovo = if(!isCashoutParziale){0.0} else{vincitaPotenziale / importoGiocato * scommessoNuovo}
                val potenzialeNuovoString = formatCurrency(potenzialeNuovo)

                // The dialog stays up until the request callback fires, whatever the outcome.
                val dialog = CartProcessingDialog(context)
                dialog.show()

                // The first argument is true for a total cashout; all amounts are sent as strings
                // already formatted by formatCurrency.
                betDetailViewModel.cashoutRequest(!isCashoutParziale, vincitaCashoutStringa!!, giocatoCashoutString, potenzialeNuovoString, scommessoNuovoString) { error,nuovoTicket, dataOra ->
                    layout.findViewById<TextView>(R.id.cashout_on_error_text).visibility = View.GONE
                    dialog.dismiss()
                    if(error == 1024){
                        // A non-null new ticket number is what tells a partial success apart from
                        // a total one.
                        val descrizione = if(nuovoTicket!=null)"Cashout parziale avvenuto con successo ${formatDate(dataOra!!)} \n Nuovo Ticket emesso $nuovoTicket" else "Cashout totale avvenuto con successo ${formatDate(dataOra!!)}"
                        layout.findViewById<TextView>(R.id.cashout_message).setText(descrizione)
                        layout.findViewById<TextView>(R.id.cashout_message).visibility = View.VISIBLE
                        layout.findViewById<LinearLayout>(R.id.cashout_container).visibility = View.GONE
                    }
                    else{
                        layout.findViewById<TextView>(R.id.cashout_on_error_text).visibility = View.VISIBLE
                    }
                }
            }
            catch (exp : ParseException){
                Toast.makeText(context, "Parametro non valido", Toast.LENGTH_LONG).show()
                layout.findViewById<Button>(R.id.cashout_button).run {
                    isEnabled = false
                    setBackgroundColor(Color.GRAY)
                    text = "Importo cashout non valido"
                }
            }
            catch (exp : Exception){
                Toast.makeText(context, exp.message, Toast.LENGTH_LONG).show()

            }



        }
    }

    /**
     * Rounds both values to whole cents, takes the integer remainder and converts back to units.
     * Example: 2.35 with a step of 0.10 gives 235 % 10 = 5, which is 0.05. A step that rounds to 0
     * cents makes the Int remainder throw ArithmeticException.
     */
    fun floorMod(giocatoCashout: Double, multiplo: Double): Double{
        return (Math.round(giocatoCashout * 100).toInt() % Math.round(multiplo * 100).toInt()) / 100.0
    }



    /**
     * Checks in order: null, below the minimum stake, above the staked amount, not a multiple of
     * the step. It returns true or throws with a user-facing message, and callers rely on the
     * exception, not the return value.
     */
    internal fun validaGiocatoCashout(giocatoCashout: Double?, importoGiocato: Double): Boolean {
        val config = this.betDetailViewModel.configurationManager.betslip
        val configurazioneMultipla = config?.multiple

        if (giocatoCashout == null) {
            throw Exception("Inserire l'importo parziale o totale di cashout")
        }
        if (giocatoCashout < configurazioneMultipla?.minStake!!) {
            throw Exception("L'importo minimo di cashout è " + formatCurrencyWithSymbol2(configurazioneMultipla.minStake))
        }

        if (giocatoCashout > importoGiocato) {
            throw Exception("L'importo massimo di cashout è " + formatCurrencyWithSymbol2(importoGiocato))
        }
        // The remainder is a whole number of cents, so it is either 0 or at least 0.01. The 0.005
        // threshold only separates those two cases.
        if (floorMod(giocatoCashout, configurazioneMultipla.stakeStep!!) >= 0.005) {
            // The suggestion truncates down to the step. Example: 2.35 with step 0.10 gives 235 /
            // 10 = 23, which is 2.3.
            val importoCashoutNorm =
                ((giocatoCashout * 100).toInt() / (configurazioneMultipla.stakeStep * 100).toInt())
                    .toDouble() * configurazioneMultipla.stakeStep
            throw Exception("L'importo di cashout deve essere multiplo di " + formatCurrencyWithSymbol2(configurazioneMultipla.stakeStep) + ". Un valore ammissibile è " + formatCurrencyWithSymbol2(
                importoCashoutNorm
            ) + " ")
        }

        return true
    }




}
