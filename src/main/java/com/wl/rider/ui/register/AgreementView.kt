package com.wl.rider.ui.register

/** The login and register screens show the same agreement popup as the splash. */
typealias AgreementView = com.valrizo.welcomelib.ui.AgreementView
