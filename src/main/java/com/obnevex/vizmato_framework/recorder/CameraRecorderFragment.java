/*
 * Public recorder fragment that keeps its recording options in a string-keyed settings map and
 * turns them into calls on the base fragment's camera controller. Options set before the view
 * exists, such as the default camera and the preset, are stored and then applied in onCreateView.
 * Options changed while the camera is open go through setPreset and setTheme, which need an open,
 * ready camera. A theme resolves through an EffectMapper and EffectValidator to a flavour from
 * FilterRepository plus, for some themes, a speed or audio filter. Camera events come back through
 * a CameraEventForwarder, which also keeps the stored preset in step with the camera.
 */
package com.obnevex.vizmato_framework.recorder;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obnevex.vizmato.dialog.FilterRepository;
import com.obnevex.vizmato_framework.types.AspectMode;
import com.obnevex.vizmato_framework.types.AudioClip;
import com.obnevex.vizmato_framework.types.AudioEffect;
import com.obnevex.vizmato_framework.types.VoiceEffect;
import com.obnevex.vizmato_framework.types.AudioMode;
import com.obnevex.vizmato_framework.types.CameraFacing;
import com.obnevex.vizmato_framework.types.RecordingPreset;
import com.obnevex.vizmato_framework.types.SpeedEffect;
import com.obnevex.vizmato_framework.types.Theme;
import com.obnevex.vizmato_framework.types.TorchMode;
import com.obnevex.vizmato_framework.exception.CameraException;
import com.obnevex.vizmato_framework.api.CameraRecordingCallback;
import com.obnevex.vizmato_framework.api.RecorderSettingsListener;
import com.obnevex.vizmato_framework.mapping.EffectMapper;
import com.obnevex.vizmato_framework.validation.EffectValidator;

import java.util.ArrayList;
import java.util.HashMap;

public class CameraRecorderFragment extends RecorderFragment implements RecorderSettingsListener{

    /**
     * Keys used here are RECORDING_PRESET, RECORDING_CAMERA, RECORDING_TORCH and
     * RECORDING_DEFAULT_CAMERA; values are enums, read back with casts. Package-visible so that
     * CameraEventForwarder can update the preset.
     */
    HashMap<String, Object> settings = new HashMap<>();
    private boolean previewRequested = false;
    private EffectMapper themeMapper;
    private EffectValidator validator;
    /**
     * Holds the type-0 filters from FilterRepository, filled in onCreateView; setTheme searches it
     * by FILTER_ID.
     */
    private ArrayList<HashMap<String, Object>> filterList = new ArrayList<>();
    private boolean started = false;

    public CameraRecorderFragment() {}

    /**
     * Opens the camera and, only if that left it open, pushes the stored preset's size to the
     * controller.
     */
    private void startCameraIfReady(){
        startCamera();
        if(isCameraOpen()) {
            applyPreset();
        }
    }

    /**
     * Throws CameraException(1) through getPresetSize when no preset is stored. If isPointValid
     * rejects the size, including any size once the controller is released, the resolution stays
     * unchanged.
     */
    private void applyPreset() {
        RecordingPreset preset = (RecordingPreset) settings.get("RECORDING_PRESET");
        int[] size = getPresetSize(preset);
        if(!isPointValid(size[0],size[1]))
            return;
        setResolution(size[0],size[1]);
    }

    private Object mapThemeToEffect(Theme theme){
        Object effect = null;
        // Only these three themes carry an extra effect; every other theme yields null. A null
        // theme makes this enum switch throw NullPointerException.
        switch(theme){
            case VZChaplinTheme:
                effect = SpeedEffect.VZFastForward;
                break;
            case VZHauntedTheme:
                effect = SpeedEffect.VZSlowMotion;
                break;
            case VZFunnyTalkTheme:
                effect = AudioEffect.VZChipmunkAudioEffect;
                break;
        }
        return effect;
    }

    @Override
    public Fragment asFragment() {
        return this;
    }

    public RecordingPreset getRecordingPreset() {
        return (RecordingPreset) settings.get("RECORDING_PRESET");
    }

    public void startPreview() {
        previewRequested = true;
        // The flag is set even when the camera is already open; in that case only a warning is
        // logged.
        if (!isCameraOpen()) {
            startCameraIfReady();
        } else {
            Log.w("VZCamera", "Already Initialized");
        }
    }

    public void stopPreview() {
        previewRequested = false;
        if(isCameraOpen()){
            pauseCamera();
        }
    }

    public void pausePreview() {
        previewRequested = false;
        if(isCameraOpen()) {
            pauseCamera();
        }
    }

    public void startCapture() {
        // Needs an open and ready camera, otherwise throws CameraException(0). The recording goes
        // to the path returned by getRecordingPath.
        if(!isCameraOpen() || !isCameraReady())
            throw new CameraException(0);
        else
            beginRecording(getRecordingPath());
    }

    public long getElapsedSeconds() {
        long nanos = getElapsedNanos();
        // Negative elapsed time is clamped to 0, and integer division truncates: 2,500,000,000 ns
        // gives 2 seconds.
        if (nanos < 0) nanos = 0;
        return nanos / 1000000000;
    }


    @Override
    public void setAspectMode(AspectMode mode) {
        // Aspect fill passes 0 to setExposure and every other mode passes 1.
        setExposure((mode == AspectMode.VZAspectFill)? 0: 1);

    }

    @Override
    public void setDefaultCamera(CameraFacing defaultCamera) {
        // The value is stored before the open check, so it is kept even when CameraException(0) is
        // thrown. onCreateView reads it once and then clears it.
        settings.put("RECORDING_DEFAULT_CAMERA", defaultCamera);
        if(isCameraOpen()) {
            throw new CameraException(0);
        }
    }

    @Override
    public void setTheme(Theme theme) {
        // themeMapper and validator exist only between onCreate and onDestroy, so this must be
        // called in that window.
        if(!isCameraOpen() || !isCameraReady())
            throw new CameraException(0);
        int flavourId = themeMapper.getThemeId(theme);
        Theme shootingMode = themeMapper.getTheme(getCameraOrientation());
        // The validator sees the requested theme, the theme the mapper derives from the camera
        // orientation, and the flavour id.
        if(!validator.canChangeTheme(theme, shootingMode, flavourId))
            return;
        ArrayList<HashMap<String, Object>> list = FilterRepository.getFlavours();
        for(HashMap<String, Object> flavour : list){
            int id = (int) flavour.get("FLAVOUR_ID");
            // Only the first flavour with a matching FLAVOUR_ID is used; the break after handling
            // it ends the search.
            if ( id == flavourId ) {
                applySettings(flavour);
                Object effect = mapThemeToEffect(theme);
                if(effect == null)
                    break;
                else if(effect instanceof SpeedEffect){
                    // Speed and audio effects become filter ids, and the first type-0 filter with
                    // that FILTER_ID is applied. If none matches, only the flavour settings take
                    // effect.
                    int filterIndex = themeMapper.getSpeedEffectId((SpeedEffect)effect);
                    for(HashMap<String, Object> filter: filterList){
                        if((int) filter.get("FILTER_ID") == filterIndex){
                            applyFilter(filter);
                            break;
                        }
                    }
                }else if(effect instanceof AudioMode)
                {
                }else if(effect instanceof AudioClip){
                }else if(effect instanceof VoiceEffect){
                }else if(effect instanceof AudioEffect){
                    int filterIndex = themeMapper.getAudioEffectId((AudioEffect)effect);
                    for(HashMap<String, Object> filter: filterList){
                        if((int) filter.get("FILTER_ID") == filterIndex){
                            applyFilter(filter);
                            break;
                        }
                    }
                }
                break;
            }
        }

    }


    @Override
    public void setRecordingPreset(RecordingPreset preset) {
        // Same order as setDefaultCamera: the preset is stored, then an open camera raises
        // CameraException(0). Use setPreset to change the preset while the camera is open.
        settings.put("RECORDING_PRESET", preset);
        if (isCameraOpen()){
            throw new CameraException(0);
        }
    }

    public void setPreset(RecordingPreset preset) {
        // A null preset raises CameraException(1) before the camera check can raise
        // CameraException(0).
        if (preset == null)
            throw new CameraException(1);
        if (!isCameraOpen() || !isCameraReady())
            throw new CameraException(0);
        settings.put("RECORDING_PRESET", preset);
        applyPreset();
    }

    @Override
    public void setCallback(CameraRecordingCallback callback){
        setRecordingCallback(callback);
    }

    public int[] getPresetSize(RecordingPreset preset) {
        int[] size = new int[2];
        if (preset == null)
            throw new CameraException(1);
        // Maps each preset to a width and height, for example VZRecordingPreset1280X720 to {1280,
        // 720}; any preset not listed throws CameraException(1).
        switch (preset) {
            case VZRecordingPreset640X480:
                size[0] = 640;
                size[1] = 480;
                break;
            case VZRecordingPreset1280X720:
                size[0] = 1280;
                size[1] = 720;
                break;
            case VZRecordingPreset1920X1080:
                size[0] = 1920;
                size[1] = 1080;
                break;
            default:
                throw new CameraException(1);
        }
        return size;
    }

    public void setPreviewBackground(int color) {
        backgroundColor = color;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        themeMapper = new EffectMapper();
        this.validator = new EffectValidator();
        // Defaults are written only for missing keys, so values set through the setters before
        // onCreate survive.
        if(settings.get("RECORDING_CAMERA") == null)
            settings.put("RECORDING_CAMERA", CameraFacing.VZBackCamera);
        if(settings.get("RECORDING_PRESET") == null)
            settings.put("RECORDING_PRESET", RecordingPreset.VZRecordingPreset1920X1080);
        if(settings.get("RECORDING_TORCH") == null)
            settings.put("RECORDING_TORCH", TorchMode.VZTorchModeOff);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater,container,savedInstanceState);
        for(HashMap<String, Object> filter : FilterRepository.getFilters()){
            if ( ((int) filter.get("FILTER_TYPE")) == 0 ){
                filterList.add(filter);
            }
        }
        // Installed after super.onCreateView has attached the preview, so camera events reach the
        // callback from here on.
        setCameraEventListener(new CameraEventForwarder(this));
        Object input = settings.get("RECORDING_DEFAULT_CAMERA");
        if( input!=null ) {
            // A front default camera turns mirroring on and a back one turns it off. The key is
            // then cleared so the choice is applied only once.
            boolean isMirrored = settings.get("RECORDING_DEFAULT_CAMERA") == CameraFacing.VZFrontCamera;
            settings.put("RECORDING_DEFAULT_CAMERA",null);
            setMirrored(isMirrored);
        }
        // Throws CameraException(1) if no preset is stored; onCreate's default prevents that when
        // onCreate has run first.
        int[] size = getPresetSize((RecordingPreset) settings.get("RECORDING_PRESET"));
        setResolution(size[0],size[1]);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.themeMapper = null;
        this.validator = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
