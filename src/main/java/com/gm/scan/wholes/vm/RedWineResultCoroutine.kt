package com.gm.scan.wholes.vm

import kotlinx.coroutines.CoroutineScope

/**
 * Calls the repository's red wine request with the owning coroutine's token and body.
 */
class RedWineResultCoroutine(private val coroutine: RedWineCoroutine) : suspend (CoroutineScope) -> Any? {
    /**
     * Runs on the dispatcher passed to withContext by the caller, which casts this untyped result.
     */
    override suspend fun invoke(scope: CoroutineScope): Any? {
        return this.coroutine.viewModel.cameraRepository.redWine(
            coroutine.accessToken,
            coroutine.body
        )
    }
}
