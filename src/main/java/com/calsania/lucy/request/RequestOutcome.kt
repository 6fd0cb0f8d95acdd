/*
 * Records how a request ended; None is the value before completion.
 */
package com.calsania.lucy.request

enum class RequestOutcome {
    None,
    Success,
    Failure
}
