// Stand-in for androidx.hilt:hilt-lifecycle-viewmodel's ViewModelAssistedFactory, which no
// registry here serves: the one member that BetDetailViewModel_AssistedFactory implements.
package androidx.hilt.lifecycle;

import androidx.annotation.NonNull;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

public interface ViewModelAssistedFactory<T extends ViewModel> {
    @NonNull
    T create(@NonNull SavedStateHandle handle);
}
