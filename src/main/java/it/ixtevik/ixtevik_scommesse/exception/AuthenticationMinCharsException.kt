package it.ixtevik.ixtevik_scommesse.exception

/** Username or password shorter than the four characters a login needs. */
class AuthenticationMinCharsException(message: String) : Exception(message)
