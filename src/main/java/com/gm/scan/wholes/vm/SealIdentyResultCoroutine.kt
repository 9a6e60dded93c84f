package com.gm.scan.wholes.vm

import kotlinx.coroutines.CoroutineScope

/**
 * Calls the repository's seal identification request with the owning coroutine's token and body.
 */
class SealIdentyResultCoroutine(private val coroutine: SealIdentyCoroutine) : suspend (CoroutineScope) -> Any? {
    /**
     * Runs on the dispatcher passed to withContext by the caller, which casts this untyped result.
     */
    override suspend fun invoke(scope: CoroutineScope): Any? {
        return this.coroutine.viewModel.cameraRepository.sealIdenty(coroutine.accessToken, coroutine.body)
    }
}
