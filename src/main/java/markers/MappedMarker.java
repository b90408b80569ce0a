package markers;

/**
 * Marks a Java collection type that Kotlin sees as read-only.
 */
public interface MappedMarker extends kotlin.jvm.internal.markers.KMappedMarker {
}
