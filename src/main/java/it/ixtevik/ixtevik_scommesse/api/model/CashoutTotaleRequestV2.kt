/*
 * String-typed counterpart of the total cashout request, without defaults or annotations.
 */
package it.ixtevik.ixtevik_scommesse.api.model

import java.util.UUID

class CashoutTotaleRequestV2(
    val transactionId: UUID?,
    val ticketAAMS: String?,
    val importoCashout: String?
)
