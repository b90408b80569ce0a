package androidx.room

import android.os.Binder
import android.os.IBinder
import android.os.Parcel
import android.os.RemoteException

/**
 * Implementation class of the multi-instance invalidation service interface.
 */
class MultiInstanceInvalidationBinder(@JvmField val service: MultiInstanceInvalidationService)
  : Binder(), IMultiInstanceInvalidationService {
  init {
    // Lets queryLocalInterface return this object for callers in the same process.
    attachInterface(this, IMultiInstanceInvalidationService.DESCRIPTOR)
  }

  override fun asBinder(): IBinder = this

  override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
    val descriptor = IMultiInstanceInvalidationService.DESCRIPTOR
    // Codes 1 to 0xFFFFFF are user transactions and must carry the interface token;
    // INTERFACE_TRANSACTION only reports the descriptor.
    if (code in 1..0xFFFFFF) {
      data.enforceInterface(descriptor)
    }
    else if (code == IBinder.INTERFACE_TRANSACTION) {
      reply!!.writeString(descriptor)
      return true
    }

    when (code) {
      1 -> {
        // A same-process callback is used as is; any other binder is wrapped in InvalidationCallbackProxy.
        val callback: IMultiInstanceInvalidationCallback? = data.readStrongBinder()?.let {
          val local = it.queryLocalInterface(IMultiInstanceInvalidationCallback.DESCRIPTOR)
          if (local is IMultiInstanceInvalidationCallback) local else InvalidationCallbackProxy().also { value -> value.remote = it }
        }

        val id = registerCallback(callback!!, data.readString())
        reply!!.writeNoException()
        reply.writeInt(id)
        return true
      }
      2 -> {
        val callback: IMultiInstanceInvalidationCallback? = data.readStrongBinder()?.let {
          val local = it.queryLocalInterface(IMultiInstanceInvalidationCallback.DESCRIPTOR)
          if (local is IMultiInstanceInvalidationCallback) local else InvalidationCallbackProxy().also { value -> value.remote = it }
        }

        unregisterCallback(callback!!, data.readInt())
        reply!!.writeNoException()
        return true
      }
      // Nothing is written to the reply for code 3.
      3 -> {
        broadcastInvalidation(data.readInt(), data.createStringArray()!!)
        return true
      }
    }

    return super.onTransact(code, data, reply, flags)
  }

  /**
   * Registers a multi-instance invalidation callback.
   *
   * @param callback The callback from a client.
   * @param name The client's name; null registers nothing.
   * @return The newly assigned client ID, or 0 when nothing was registered.
   */
  override fun registerCallback(callback: IMultiInstanceInvalidationCallback, name: String?): Int = when(name) {
    null -> 0
    else -> synchronized(service.callbackList) {
        // The ID is taken before register and given back on failure; register returns false once
        // the list is killed or the client's process is dead.
        val clientId = ++service.maxClientId
        when(service.callbackList.register(callback, clientId)) {
          true -> {
            service.clientNames[clientId] = name
            clientId
            }
          else -> {
            --service.maxClientId
            0
            }
          }
        }
    }

  /**
   * Removes registered multi-instance invalidation callback.
   *
   * @param callback The callback from a client.
   * @param clientId The client ID.
   */
  override fun unregisterCallback(callback: IMultiInstanceInvalidationCallback, clientId: Int) {
    synchronized(service.callbackList) {
      service.callbackList.unregister(callback)
      service.clientNames.remove(clientId)
    }
  }

  /**
   * Sends table invalidations to the other clients registered under the sender's name.
   *
   * @param clientId The sender's client ID.
   * @param tables Table names that are modified.
   */
  override fun broadcastInvalidation(clientId: Int, tables: Array<String>) {
    synchronized(service.callbackList) {
      val name = service.clientNames[clientId]
      if (name != null) {
        // The finally pairs every beginBroadcast with finishBroadcast, even when a callback throws
        // something other than RemoteException.
        val callbackCount = service.callbackList.beginBroadcast()
        try {
          (0 until callbackCount).forEach {
            try {
              // The cookie is the client ID passed to register.
              val targetId = service.callbackList.getBroadcastCookie(it) as Int
              val targetName = service.clientNames[targetId]
              // Skips the sender and clients registered under another name.
              if (clientId == targetId || name != targetName) {
                return@forEach
              }
              val callback: IMultiInstanceInvalidationCallback =
                  service.callbackList.getBroadcastItem(it) as IMultiInstanceInvalidationCallback
              callback.onInvalidation(tables)
            } catch (e: RemoteException) {
            }
          }
        } finally {
          service.callbackList.finishBroadcast()
        }
      }
    }
  }

  companion object {
    @JvmField
    val b: Int = 0
  }
}
