package billing

// A store product type ("inapp" or "subs").
class ProductType(val name: String)
