// Stand-in name for the host SDK's settings.
package settings

typealias SdkSettings = sdk.SdkSettings
