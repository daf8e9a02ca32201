package com.fenlevan.scorpionapp.ui.util.views
