package com.pelvonor.chat.modules.chatroom.holder

import com.laolaiyue.meetlive.R

/**
 * Particles of the combo burst: keys "1", "2" and "3" are the default set; a gift id key would give
 * that gift its own particle.
 */
val particleDrawable: Map<String, Int> = mapOf(
    "1" to R.drawable.particle_heart,
    "2" to R.drawable.particle_star,
    "3" to R.drawable.particle_spark
)
