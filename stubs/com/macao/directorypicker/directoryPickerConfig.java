// Replacement for com.macao.directorypicker, which is not served: the names of the picker's extras.
package com.macao.directorypicker;

public enum directoryPickerConfig {
    CREATE_NEW_DIRECTORY_WITH_THIS_NAME,
    ALLOW_READ_EXTERNAL_STORAGE,
    ACTIVITY_CODE_REQUEST,
    GET_DIRECTORY_FROM_RESULTS
}
