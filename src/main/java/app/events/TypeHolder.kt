/*
 * Wraps a single mutable integer type code in an object of its own.
 */
package app.events

class TypeHolder {
    var type: Int

    constructor(type: Int) {
        this.type = type
    }


}
