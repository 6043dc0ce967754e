/*
 * Discards extracted media and answers reads with fixed results: each track request gets a new
 * DiscardingTrackSink, track and seek notifications are ignored, and HTTP reads return the
 * connection's header map.
 */
package unnamed

import com.google.android.gms.internal.ads.zzdjz
import com.google.android.gms.internal.ads.zzdma
import com.google.android.gms.internal.measurement.zzqc
import com.google.android.gms.internal.measurement.zzqd

import java.net.HttpURLConnection
import java.util.NoSuchElementException

open class NoOpSink : ResponseReader, zzdjz, ExtractorSink, ValueSupplier {

    override fun track(id: Int, type: Int): TrackSink {
        return DiscardingTrackSink()
    }

    override fun endTracks() {
    }

    override fun onSeekInfo(seekInfo: SeekInfo) {
    }

    override fun read(connection: HttpURLConnection): Any? {
        return connection.getHeaderFields()
    }

    override fun supply(): Any? {
        return (zzqc.b.a.a as zzqd).zza()
    }

    override fun zza(obj: Any) {
        (obj as zzdma).zzi()
    }

    companion object {
        @JvmField
        val INSTANCE_A = NoOpSink()
        @JvmField
        val INSTANCE_B = NoOpSink()

        /**
         * A DefaultingMap returns its defaultValue without a key lookup. For other maps, Kotlin's
         * getOrElse treats a key mapped to null like a missing one, so a map {"a" to null} with
         * key "a" also throws NoSuchElementException.
         */
        @JvmStatic
        public inline fun getValueOrThrow(value: Any?, map: Map<out Any?, Any?>): Any? =
            if (map is DefaultingMap) map.defaultValue()
            else map.getOrElse(value) { throw NoSuchElementException("Key $value is missing in the map.") }
    }
}
