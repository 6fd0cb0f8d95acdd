/*
 * Defers access to a request and typed response until the supplied running test, given the stored
 * id, returns false.
 */
package com.calsania.lucy.request

class RequestHandle<TResponse>(private val _requestId: Long, private val _runningTest: (requestId: Long) -> Boolean) : IRequestHandle<TResponse>
{
    val IsRunning: Boolean
    get()
    {
        return this._runningTest(this._requestId)
    }

    private var _request: IRequest? = null
    override var request: IRequest
    get()
    {
        // Reading throws IllegalStateException while running, and a NullPointerException if the
        // value was never set.
        check(!this.IsRunning)
        return _request!!
    }
    set(value) { _request = value }

    private var _response: TResponse? = null
    override var response: TResponse
    get()
    {
        check(!this.IsRunning)
        return _response!!
    }
    set(value) { _response = value }
}
