package com.fenlevan.scorpionapp.ui.search.searchbar
