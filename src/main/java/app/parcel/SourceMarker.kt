/*
 * Source-only marker for properties, not stored in compiled class files.
 */
package app.parcel

@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.PROPERTY)
annotation class SourceMarker
