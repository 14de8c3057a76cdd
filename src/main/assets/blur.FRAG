// The texture tinted by the vertex colour.
precision mediump float;
uniform sampler2D mtexture;
varying vec2 vTexCoord;
varying vec4 vColour;

void main() {
    gl_FragColor = texture2D(mtexture, vTexCoord) * vColour;
}
