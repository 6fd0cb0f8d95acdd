/*
 * Shows five age buttons for one page of profile creation, sends taps to a view model shared with
 * the parent fragment, and redraws which button is selected from that model's age list. Taps go
 * out through selectAge, the LiveData list comes back through forwardAgeSelection, and the
 * continue button asks the model for the next page. The button map is filled before the observer
 * is set up, because every update looks buttons up in it.
 */
package com.calsania.rooplay.view.profilecreate

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import lib.core.ui.makeBgTransparentOnFocus
import lib.core.ui.scaleUpOnFocus
import com.calsania.rooplay.view.profilecreate.items.age.AgeModel
import com.calsania.rooplayfree.R

class AgeFragment : Fragment() {

    private lateinit var _profileViewModel: ProfileCreateViewModel
    /**
     * Keyed by the ids "0" to "4"; those keys must match the ids of the AgeModel items the view
     * model emits.
     */
    private val ageButtons = mutableMapOf<String, Button>()
    private lateinit var _buttonContinue: Button

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val view = inflater.inflate(R.layout.fragment_profile_create_age, container, false)

        _buttonContinue = view.findViewById(R.id.button_continue)
        _buttonContinue.apply {
            makeBgTransparentOnFocus()
            scaleUpOnFocus()
            setOnClickListener { submitAge() }
        }

        ageButtons["0"] = view.findViewById(R.id.button_age_0)
        ageButtons["1"] = view.findViewById(R.id.button_age_1)
        ageButtons["2"] = view.findViewById(R.id.button_age_2)
        ageButtons["3"] = view.findViewById(R.id.button_age_3)
        ageButtons["4"] = view.findViewById(R.id.button_age_4)
        // Each listener captures its own key, so a tap on button_age_2 calls selectAge("2").
        ageButtons.forEach { (id, button) ->
            button.apply {
                makeBgTransparentOnFocus()
                scaleUpOnFocus()
                setOnClickListener{ selectAge(id) }
            }
        }

        // the view model is shared with the parent fragment
        _profileViewModel = ViewModelProvider(requireParentFragment()).get(ProfileCreateViewModel::class.java)

        _profileViewModel.ageModels().observe(
            viewLifecycleOwner,
            Observer { forwardAgeSelection(it) }
        )

        return view
    }

    override fun onDestroyView() {
        // Emptied along with the view; the next onCreateView fills it again.
        ageButtons.clear()
        super.onDestroyView()
    }

    private fun submitAge() = _profileViewModel.nextPage()

    private fun selectAge(age: String) = _profileViewModel.selectAge(age)

    private fun forwardAgeSelection(ageList: List<AgeModel>) {
        ageList.forEach { ageModel ->
            val button = ageButtons[ageModel.id]!!
            button.isSelected = ageModel.selected
        }
    }

}
