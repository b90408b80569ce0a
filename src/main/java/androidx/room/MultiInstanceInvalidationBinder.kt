package androidx.room

import android.os.Binder
import android.os.IBinder
import android.os.Parcel
import android.os.RemoteException

/**
 * Implementation class of the multi-instance invalidation service interface.
 */
class a0_2(@JvmField val a: MultiInstanceInvalidationService)
  : Binder(), k_2 {
  init {
    // Lets queryLocalInterface return this object for callers in the same process.
    attachInterface(this, k_2.h)
  }

  override fun asBinder(): IBinder = this

  override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
    val descriptor = k_2.h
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
        // A same-process callback is used as is; any other binder is wrapped in h_2.
        val callback: i_2? = data.readStrongBinder()?.let {
          val local = it.queryLocalInterface(i_2.g)
          if (local is i_2) local else h_2().also { value -> value.a = it }
        }

        val id = b(callback!!, data.readString())
        reply!!.writeNoException()
        reply.writeInt(id)
        return true
      }
      2 -> {
        val callback: i_2? = data.readStrongBinder()?.let {
          val local = it.queryLocalInterface(i_2.g)
          if (local is i_2) local else h_2().also { value -> value.a = it }
        }

        d(callback!!, data.readInt())
        reply!!.writeNoException()
        return true
      }
      // Nothing is written to the reply for code 3.
      3 -> {
        c(data.readInt(), data.createStringArray()!!)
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
  override fun b(callback: i_2, name: String?): Int = when(name) {
    null -> 0
    else -> synchronized(a.c) {
        // The ID is taken before register and given back on failure; register returns false once
        // the list is killed or the client's process is dead.
        val clientId = ++a.a
        when(a.c.register(callback, clientId)) {
          true -> {
            a.b[clientId] = name
            clientId
            }
          else -> {
            --a.a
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
  override fun d(callback: i_2, clientId: Int) {
    synchronized(a.c) {
      a.c.unregister(callback)
      a.b.remove(clientId)
    }
  }

  /**
   * Sends table invalidations to the other clients registered under the sender's name.
   *
   * @param clientId The sender's client ID.
   * @param tables Table names that are modified.
   */
  override fun c(clientId: Int, tables: Array<String>) {
    synchronized(a.c) {
      val name = a.b[clientId]
      if (name != null) {
        // The finally pairs every beginBroadcast with finishBroadcast, even when a callback throws
        // something other than RemoteException.
        val callbackCount = a.c.beginBroadcast()
        try {
          (0 until callbackCount).forEach {
            try {
              // The cookie is the client ID passed to register.
              val targetId = a.c.getBroadcastCookie(it) as Int
              val targetName = a.b[targetId]
              // Skips the sender and clients registered under another name.
              if (clientId == targetId || name != targetName) {
                return@forEach
              }
              val callback: i_2 =
                  a.c.getBroadcastItem(it) as i_2
              callback.a(tables)
            } catch (e: RemoteException) {
            }
          }
        } finally {
          a.c.finishBroadcast()
        }
      }
    }
  }

  companion object {
    @JvmField
    val b: Int = 0
  }
}
