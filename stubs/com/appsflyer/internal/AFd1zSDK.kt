// Stand-in for an AppsFlyer SDK internal type (ad SDK): a type only.
package com.appsflyer.internal

class AFd1zSDK
