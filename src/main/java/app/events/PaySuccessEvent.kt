/*
 * An empty class: an instance carries no data beyond its type.
 */
package app.events

class PaySuccessEvent
