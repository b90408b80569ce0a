package analytics;

/**
 * Single-constant enum; IAPParameters is its only value.
 */
public enum IapParameter {
    IAPParameters
}
