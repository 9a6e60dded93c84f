package com.gm.scan.wholes.vm

import kotlinx.coroutines.CoroutineScope

/**
 * Calls the repository's stretch restore request with the owning coroutine's token and body.
 */
class StretchRestoreResultCoroutine(private val coroutine: StretchRestoreCoroutine) : suspend (CoroutineScope) -> Any? {
    /**
     * Runs on the dispatcher passed to withContext by the caller, which casts this untyped result.
     */
    override suspend fun invoke(scope: CoroutineScope): Any? {
        return this.coroutine.viewModel.cameraRepository.stretchRestore(coroutine.accessToken, coroutine.body)
    }
}
