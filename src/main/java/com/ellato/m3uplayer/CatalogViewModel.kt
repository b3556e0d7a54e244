/*
 * Keeps the catalog screen state in a StateFlow and runs playlist imports through the repository.
 * On creation it loads cached channels. importPlaylist cancels any running import and starts a new
 * one: the progress callback rewrites progressText, and the result sets either the channels and a
 * warning or an error. Every update copies the current state, so fields that are not named keep
 * their values.
 */
package com.ellato.m3uplayer

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope

import com.ellato.m3uplayer.data.ImportProgress
import com.ellato.m3uplayer.data.ImportResult
import com.ellato.m3uplayer.data.PlaylistRepository

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class CatalogViewModel(
    private val repository: PlaylistRepository
) : ViewModel() {
    private val _state = MutableStateFlow(CatalogUiState())
    val state: StateFlow<CatalogUiState> = _state.asStateFlow()
    /**
     * Holds the import in flight so that a new import or cancelImport can cancel it.
     */
    private var importJob: Job? = null

    init {
        // Replaces only the channel list with the cached channels and leaves the other fields as
        // they are.
        viewModelScope.launch {
            val cached = repository.loadCached()
            _state.value = _state.value.copy(channels = cached)
        }
    }

    fun importPlaylist(url: String) {
        if (url.isBlank()) {
            _state.value = _state.value.copy(error = "Ingresa la dirección de la lista.")
            return
        }
        // Cancelling first stops a superseded import from continuing to write progress or results
        // into state.
        importJob?.cancel()
        importJob = viewModelScope.launch {
            _state.value = _state.value.copy(
                loading = true,
                progressText = "Conectando con el servidor…",
                error = null,
                warning = null
            )
            when (val result = repository.import(url) { progress ->
                _state.value = _state.value.copy(
                    progressText = when {
                        // The text depends only on importedItems. For example, 5,000 items is
                        // below 10,000 and shows the processing message, and 40,000 or more shows
                        // the finishing message.
                        progress.importedItems < 1_000 -> "Preparando tu catálogo…"
                        progress.importedItems < 10_000 -> "Procesando el contenido…"
                        progress.importedItems < 40_000 -> "Organizando películas, series y canales…"
                        else -> "Ya falta poco, estamos finalizando la carga…"
                    }
                )
            }) {
                is ImportResult.Failed -> _state.value = _state.value.copy(
                    loading = false, error = result.message
                )
                is ImportResult.Success -> _state.value = _state.value.copy(
                    loading = false,
                    channels = result.channels,
                    warning = when {
                        // A pending-category count is checked before the interrupted flag, so a
                        // result with both reports only the pending categories.
                        result.pendingCategories > 0 -> "Se cargó el catálogo, pero quedaron ${result.pendingCategories} categorías pendientes."
                        result.interrupted -> "El servidor interrumpió la descarga. Se conservaron ${result.channels.size} elementos válidos."
                        else -> null
                    }
                )
            }
        }
    }

    fun cancelImport() {
        importJob?.cancel()
        // Channels are not changed, so the list that was shown before the import stays in state.
        _state.value = _state.value.copy(
            loading = false,
            progressText = "",
            warning = "Carga cancelada. El catálogo anterior se conserva."
        )
    }

    /**
     * Returns a CatalogViewModel whatever modelClass is requested; the cast is unchecked.
     */
    class Factory(private val repository: PlaylistRepository) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = CatalogViewModel(repository) as T
    }
}
