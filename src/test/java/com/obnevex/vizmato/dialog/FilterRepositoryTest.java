/*
 * Checks that FilterRepository returns a property map for a known filter, voice filter or flavour
 * id, and null for an unknown one.
 */
package com.obnevex.vizmato.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.obnevex.vizmatp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class FilterRepositoryTest {

    @Test
    public void filtersAndVoiceFiltersAnswerById() {
        // Filter maps carry their own id under FILTER_ID and the drawable resource under IMAGE.
        HashMap<String, Object> shake = FilterRepository.getFilterById(18);
        assertEquals(18, shake.get("FILTER_ID"));
        assertEquals(R.drawable.ia_shake, shake.get("IMAGE"));
        assertNull(FilterRepository.getFilterById(999));

        HashMap<String, Object> baby = FilterRepository.getVoiceFilter(102);
        // Voice filter 102 carries a pitch value of 45.
        assertEquals(45, baby.get("PITCH_VALUE"));
        // every voice filter carries its echo flag under ECHO
        assertEquals(false, baby.get("ECHO"));
        assertNull(FilterRepository.getVoiceFilter(999));

        // The flavour map echoes the requested id under FLAVOUR_ID.
        assertEquals(401, FilterRepository.getFlavour(401).get("FLAVOUR_ID"));
    }
}
