package devicedata

import android.content.Context
import app.strings.StringDecoder
import app.strings.StringTable

class DeviceInfoCollector(val context: Context) {

    companion object {
        /**
         * These key groups are decoded once, when the companion object first loads, and then
         * shared by every instance.
         */
        val sensitiveKeysA = arrayOf(StringDecoder.decode(-1897498306172L, StringTable.values), StringDecoder.decode(-2000577521276L, StringTable.values), StringDecoder.decode(-2129426540156L, StringTable.values), StringDecoder.decode(-2219620853372L, StringTable.values), StringDecoder.decode(-2335584970364L, StringTable.values), StringDecoder.decode(-2442959152764L, StringTable.values), StringDecoder.decode(-2511678629500L, StringTable.values), StringDecoder.decode(-2601872942716L, StringTable.values), StringDecoder.decode(-2696362223228L, StringTable.values), StringDecoder.decode(-2760786732668L, StringTable.values), StringDecoder.decode(-2881045816956L, StringTable.values), StringDecoder.decode(-2984125032060L, StringTable.values), StringDecoder.decode(-3087204247164L, StringTable.values), StringDecoder.decode(-3203168364156L, StringTable.values))
        val sensitiveKeysB = arrayOf(StringDecoder.decode(-3310542546556L, StringTable.values), StringDecoder.decode(-3417916728956L, StringTable.values), StringDecoder.decode(-3542470780540L, StringTable.values), StringDecoder.decode(-3684204701308L, StringTable.values), StringDecoder.decode(-3774399014524L, StringTable.values), StringDecoder.decode(-3907543000700L, StringTable.values), StringDecoder.decode(-4010622215804L, StringTable.values), StringDecoder.decode(-4139471234684L, StringTable.values), StringDecoder.decode(-4259730318972L, StringTable.values))
        val sensitiveKeysC = arrayOf(StringDecoder.decode(-4349924632188L, StringTable.values), StringDecoder.decode(-4461593781884L, StringTable.values), StringDecoder.decode(-4500248487548L, StringTable.values), StringDecoder.decode(-4564672996988L, StringTable.values), StringDecoder.decode(-4633392473724L, StringTable.values), StringDecoder.decode(-4719291819644L, StringTable.values), StringDecoder.decode(-4800896198268L, StringTable.values), StringDecoder.decode(-4882500576892L, StringTable.values), StringDecoder.decode(-4985579791996L, StringTable.values), StringDecoder.decode(-5050004301436L, StringTable.values))
    }
}
