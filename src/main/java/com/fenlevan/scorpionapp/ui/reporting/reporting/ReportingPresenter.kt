/*
 * Presenter for the reporting screen; it holds the view it receives and defines no behaviour.
 */
package com.fenlevan.scorpionapp.ui.reporting.reporting

class ReportingPresenter(private val view: ReportingContract.View): ReportingContract.Presenter {

}
