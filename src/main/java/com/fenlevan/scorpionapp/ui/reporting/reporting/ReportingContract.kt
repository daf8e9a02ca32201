/*
 * Groups the presenter and view interfaces of the reporting screen; neither declares any members.
 */
package com.fenlevan.scorpionapp.ui.reporting.reporting

interface ReportingContract {

    interface Presenter {

    }

    interface View {

    }
}
