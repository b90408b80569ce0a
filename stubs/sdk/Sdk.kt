// Stand-in name for the host SDK's settings.
package sdk

typealias Sdk = SdkSettings
