/*
 * One poll run, which must call completion so PollManager schedules the next.
 */
package com.fenlevan.scorpionapp.ui.domain.polling

import com.fenlevan.scorpionapp.data.common.APIError

interface PollObject {
  fun start(completion: () -> Unit)
  fun setPollListener(onPollListener: ((success: Boolean, error: APIError?) -> Unit)?)
}
