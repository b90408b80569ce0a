// Stand-in for the device's ad-measurement client.
package measurement

import android.content.Context

class MeasurementClient(val context: Context?)
