// The tinted texture shifted by a scrolling distortion map (unit 1). The region's largest
// texture coordinates are widthMax and heightMax; tiling repeats the map over it and
// waveStrength scales the shift.
precision mediump float;
uniform sampler2D mtexture;
uniform sampler2D mdudv;
uniform float move;
uniform float widthMax;
uniform float heightMax;
uniform float tiling;
uniform float waveStrength;
varying vec2 vTexCoord;
varying vec4 vColour;

void main() {
    vec2 wave = texture2D(mdudv, vTexCoord / vec2(widthMax, heightMax) * tiling + vec2(move, 0.0)).rg * 2.0 - 1.0;
    gl_FragColor = texture2D(mtexture, vTexCoord + wave * waveStrength) * vColour;
}
