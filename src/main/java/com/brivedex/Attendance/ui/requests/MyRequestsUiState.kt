/*
 * Models the four states of the requests screen: loading, a loaded list of requests, an error
 * message, or nothing to show.
 */
package com.brivedex.Attendance.ui.requests

import com.brivedex.Attendance.data.model.MyApprovalRequest

sealed class MyRequestsUiState {
    object Loading : MyRequestsUiState()
    data class Success(val items: List<MyApprovalRequest>) : MyRequestsUiState()
    data class Error(val message: String) : MyRequestsUiState()
    object Empty : MyRequestsUiState()
}
