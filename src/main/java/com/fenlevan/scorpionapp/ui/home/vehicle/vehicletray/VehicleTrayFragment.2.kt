package com.fenlevan.scorpionapp.ui.home.vehicle.vehicletray
