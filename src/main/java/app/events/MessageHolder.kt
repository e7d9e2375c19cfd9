/*
 * Wraps a single mutable text message in an object of its own.
 */
package app.events

class MessageHolder {
    var message: String

    constructor(msg: String) {
        this.message = msg
    }
}
