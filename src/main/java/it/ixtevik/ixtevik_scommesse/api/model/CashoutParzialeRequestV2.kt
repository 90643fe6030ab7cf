/*
 * Mirrors the partial cashout request fields, typing the amounts as String with no defaults or
 * Json annotations.
 */
package it.ixtevik.ixtevik_scommesse.api.model

import java.util.UUID

class CashoutParzialeRequestV2(
    val transactionId: UUID?,
    val ticketAAMS: String?,
    val scommessoCashout: String?,
    val scommessoNuovo: String?,
    val importoCashout: String?,
    val potenzialeVincitaNuovo: String?
)
