package it.ixtevik.ixtevik_scommesse.api.model

/**
 * Dati per l&#x27;aggiornamento dell&#x27;app.
 * 
 * @param url URL per l&#x27;aggiornamento
 * @param siteURL URL del sito
 * @param version Versione dell&#x27;app
 * @param updateMessage Messaggio di aggiornamento
 * @param forceUpdateMessage Messaggio di aggiornamento forzato
 */
class AndroidClientMetadataResponseV2(
    /* URL per l&#x27;aggiornamento */
    val url: kotlin.String?,
    /* URL del sito */
    val siteURL: kotlin.String?,
    /* Versione dell&#x27;app */
    val version: kotlin.String?,
    /* Messaggio di aggiornamento */
    val updateMessage: kotlin.String?,
    /* Messaggio di aggiornamento forzato */
    val forceUpdateMessage: kotlin.String?
)
