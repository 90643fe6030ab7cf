/*
 * The constants are lower-case so they match the JSON values by name.
 */
package it.ixtevik.ixtevik_scommesse.api.model

/**
 * Tipo di schedina: da sistema o multipla.
 */
enum class BetslipReservationType {
    system,
    multiple
}
