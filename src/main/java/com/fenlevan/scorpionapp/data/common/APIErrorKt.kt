package com.fenlevan.scorpionapp.data.common
