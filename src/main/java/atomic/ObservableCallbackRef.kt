package atomic

typealias ObservableCallbackRef<T> = app.storage.ScanCache<T?>
