/*
 * Marks type usages; stored in compiled output but not visible through runtime reflection.
 */
package app.parcel

@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.TYPE)
annotation class TypeMarker
