// Stand-in for the analytics SDK's entry point: the same settings holder as sdk.SdkSettings.
package sdk

typealias Sdk = SdkSettings
