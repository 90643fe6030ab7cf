/*
 * Formats dates, amounts and text for display, and parses typed amounts back into doubles. The
 * singleton's only state is a currency code and its display symbol. Every formatter is built anew
 * on each call. The plain methods follow the device locale, while the methods ending in 2 always
 * use comma decimals and dot grouping.
 */
package it.ixtevik.ixtevik_scommesse.util

import android.util.Log
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale
import org.threeten.bp.OffsetDateTime
import org.threeten.bp.ZoneId
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.FormatStyle

object FormatterService {

    /**
     * The ISO code is read only by formatCurrencyWithSymbol, and the symbol is read only by
     * formatCurrencyWithSymbol2.
     */
    private var _currency: String = "EUR"
    var currency: String = "€"
        private set

    fun formatDate(date: OffsetDateTime) : String {
        val formatter = DateTimeFormatter.ofLocalizedDateTime(
            FormatStyle.SHORT,
            FormatStyle.SHORT
        ).withZone(ZoneId.systemDefault())

        return formatter.format(date)
    }

    fun formatCurrency(value: Double): String {
        val formatter = NumberFormat.getNumberInstance()
        formatter.minimumFractionDigits = 2
        formatter.maximumFractionDigits = 2
        return formatter.format(value)
    }

    fun formatCurrency2(value: Double): String {
        val symbols = DecimalFormatSymbols(Locale.ITALIAN).apply {
            decimalSeparator = ','
            groupingSeparator = '.' // Separator of thousands
        }
        // For example, 1234567.5 becomes "1.234.567,50".
        val decimalFormat = DecimalFormat("#,###,###,##0.00", symbols)

        return decimalFormat.format(value)
    }

    fun formatCurrencyWithSymbol2(value: Double): String {
        return formatCurrency2(value) + " $currency"
    }

    fun formatCurrencyWithSymbol(currency: Double): String {
        val formatter = NumberFormat.getCurrencyInstance()
        formatter.minimumFractionDigits = 2
        formatter.maximumFractionDigits = 2
        formatter.currency = Currency.getInstance(_currency)
        return formatter.format(currency)
    }

    fun parse(stake: String) : Double {
        try {
            val df    = DecimalFormat.getNumberInstance(Locale.ITALIAN)
            df.minimumFractionDigits = 2
            df.maximumFractionDigits = 2
            // Dots become commas first, so "12.5" parses as 12,5 and returns 12.5.
            return df.parse(stake.replace('.',',')).toDouble()
        }
        catch (e : Exception) {
            Log.e("EccezioneFormat", e.toString())
            // The exception is logged and then rethrown, so callers still have to handle bad
            // input.
            throw e
        }
    }

    fun parse2(stake: String) : Double {
        try {
            val symbols = DecimalFormatSymbols(Locale.ITALIAN).apply {
                decimalSeparator  = ','
                groupingSeparator = '.' // Separatore delle migliaia
            }
            val df      = DecimalFormat("#,###,###,##0.00", symbols)
            // Here a dot is grouping, so "1.234,56" gives 1234.56.
            return df.parse(stake).toDouble()
        }
        catch (e : Exception) {
            Log.e("EccezioneFormat", e.toString())
            throw e
        }
    }

    fun formatString(string: String?) : String {
        // A null input yields an empty string.
        return string?.replace("&apos;", "'") ?: ""
    }
}
