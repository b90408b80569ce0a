package concurrent

class AtomicValue<T>(@Volatile var value: T)
