// Stand-in for the sign-in SDK's login request (AAR only).
package login

class LoginRequest
