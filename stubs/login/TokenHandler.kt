// Stand-in for the sign-in SDK's token handler (AAR only).
package login

class TokenHandler : TokenHandlerBase()
